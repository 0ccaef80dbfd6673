/*
 * Builds report parameters with ReportTracker and checks where they come from. The sticker id and
 * name come from the template selected in StoryPanelState, and the music id from VideoReport. With
 * no template selected, the sticker fields fall back to empty strings. tearDown clears both
 * singletons so later tests do not inherit this selection or music id.
 */
package com.sollanor.fuport.business.template;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sollanor.fuport.common.templatestg.TemplateInfo;
import com.sollanor.fuport.decorate.report.VideoReport;
import com.sollanor.fuport.effect.storypanel.StoryPanelState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportTrackerTest {

    @After
    public void tearDown() {
        StoryPanelState.INSTANCE.setSelectedTemplate(null);
        VideoReport.reset();
    }

    @Test
    public void storyReportsNameTheTemplatePickedInThePanelOrSendEmptyFields() throws Exception {
        TemplateInfo template = new TemplateInfo();
        template.setResourceId(7001L);
        template.setReportName("sunny_story");
        StoryPanelState.INSTANCE.setSelectedTemplate(template);
        VideoReport.getInstance().musicId = "301";

        // For "video" with a template selected, file_type is "story_video" and the id 7001 comes
        // back as a number.
        JSONObject video = ReportTracker.INSTANCE.buildReportParams("video");
        assertEquals(7001L, video.getLong("sticker_id"));
        assertEquals("sunny_story", video.getString("sticker"));
        assertEquals("301", video.getString("music_id"));
        assertEquals("story_video", video.getString("file_type"));

        // With no template, both sticker fields are empty strings and the type passed in comes
        // back under "type".
        StoryPanelState.INSTANCE.setSelectedTemplate(null);
        JSONObject other = ReportTracker.INSTANCE.buildReportParams("gif");
        assertEquals("", other.getString("sticker_id"));
        assertEquals("", other.getString("sticker"));
        assertEquals("gif", other.getString("type"));
    }
}
