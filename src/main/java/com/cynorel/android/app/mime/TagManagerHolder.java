/*
 * Keeps a single Tag Manager ContainerHolder in a static field so any part of the process can
 * reach it. It is null until setContainerHolder is called, and each later call replaces it.
 */
package com.cynorel.android.app.mime;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * 
 * Holder Class for Google TagManager 
 *
 */
public class TagManagerHolder {
    private static ContainerHolder containerHolder;

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder c) {
        containerHolder = c;
    }
}
