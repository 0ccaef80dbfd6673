package com.lemon.faceu.openglfilter.gpuimage.filtergroup;

import com.lemon.faceu.openglfilter.gpuimage.config.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Two effect groups, one per person: the first group sees only the first face and the second
 * group only the second. They draw one after the other.
 */
public final class TwoPeopleFilter extends FilterGroup {
    private final List<GPUImageFilter> people = new ArrayList<>();
    private final DetectResult[] personData = {new DetectResult(), new DetectResult()};

    public TwoPeopleFilter(FilterGroup first, FilterGroup second) {
        people.add(first);
        people.add(second);
    }

    @Override
    public void addFilter2(GPUImageFilter filter) {
        people.add(filter);
    }

    @Override
    public void removeFilter(GPUImageFilter filter) {
        people.remove(filter);
    }

    @Override
    public List<GPUImageFilter> getFilters() {
        return people;
    }

    @Override
    public void initLocations() {
        super.initLocations();
        for (GPUImageFilter filter : people) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        for (GPUImageFilter filter : people) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public FaceTracker[] updateFrameData(DetectResult detectResult, int port, int screenOrientation) {
        FaceTracker[] faces = super.updateFrameData(detectResult, port, screenOrientation);
        for (int i = 0; i < personData.length && i < people.size(); i++) {
            DetectResult person = personData[i];
            person.faceAction = detectResult.faceAction;
            person.actionFlags = detectResult.actionFlags;
            person.actionInfo = detectResult.actionInfo;
            boolean present = detectResult.faceCount > i && faces != null && faces.length > i;
            person.faceCount = present ? 1 : 0;
            person.faces = new FaceTracker[]{present ? faces[i] : new FaceTracker()};
            people.get(i).updateFrameData(person, port, screenOrientation);
        }
        return faces;
    }
}
