/*
 * Builds a local beautify FilterInfo for one of the face-shape resource ids and hands it to a new
 * LocalFilterLoader, which reports back through the supplied callback; execute returns null as
 * soon as the load call returns.
 */
package com.sollanor.fuport.filter.data.data.command;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.data.LocalFilterLoader;

public final class AddDecorateFaceCommand
    implements DataTask<Object>
{

    private LocalFilterLoader.LoaderCallback callback;
    private long mId;

    public AddDecorateFaceCommand(long id, LocalFilterLoader.LoaderCallback faceStyleCallback)
    {
        mId = id;
        callback = faceStyleCallback;
    }

    @Override
    public final Object execute()
    {
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.setResourceId(mId);
        filterInfo.setVersion(3L);
        filterInfo.setCategory("beautify");
        filterInfo.setDetailType(4);
        String zipName;
        // Ids 1, 2 and 3 map to the long, round and old archives; any other id, for example 0 or
        // 7, falls through to the normal archive.
        if(mId == 1L)
            zipName = "decorate_face_long.zip";
        else
        if(mId == 2L)
            zipName = "decorate_face_round.zip";
        else
        if(mId == 3L)
            zipName = "decorate_face_old.zip";
        else
            zipName = "decorate_face_normal.zip";
        filterInfo.setZipUrl(zipName);
        filterInfo.setDetailType(4);
        (new LocalFilterLoader()).load(filterInfo, callback);
        return null;
    }
}
