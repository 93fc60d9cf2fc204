package com.talvenix.android.blockmadness;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Robolectric has no EGL, so libGDX's GLES 2.0 check is answered yes and onCreate
 * builds its GLSurfaceView.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
