/*
 * Robolectric shadow of Resources whose only override is the constructor that takes a class
 * loader, so a null loader is replaced before the real constructor runs.
 */
package com.torrotec.lockwatchpro;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host fix for the tests and the start: Resources made without a class loader (AppCompat's
 * TintResources) take the system class loader, which under Robolectric is the JVM's and not the
 * Android sandbox's, so framework drawables named by class fail to load. They get the sandbox's.
 */
@Implements(Resources.class)
public class ShadowSandboxResources extends ShadowResources {
    @RealObject
    private Resources realResources;

    @Implementation
    protected void __constructor__(ClassLoader classLoader) {
        // Runs the real Resources constructor on the instance being built; a non-null loader is
        // passed through unchanged.
        Shadow.invokeConstructor(Resources.class, realResources, ClassParameter.from(ClassLoader.class,
                classLoader != null ? classLoader : Resources.class.getClassLoader()));
    }
}
