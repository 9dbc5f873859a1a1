/*
 * Each call builds a new controller from Fresco's builder; passing a view's current
 * getController() as oldController lets Fresco reuse that controller's resources.
 */
package com.telvevel.xiaoying.Utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;

/** Fresco controllers for animated pictures. */
public class FrescoUtils {

    /** A controller that plays the picture at uri as soon as it is loaded, reusing oldController. */
    public static DraweeController buildController(Uri uri, DraweeController oldController) {
        return Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(oldController)
                .build();
    }
}
