/*
 * Returns a fresh EditorServiceImpl per call; ServiceTable keys this factory by RecordStageMarker.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.editor.EditorServiceImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class EditorFactory implements ServiceFactory {
    @Override public final Object create() {
        return new EditorServiceImpl();
    }
}
