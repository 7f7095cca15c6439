/*
 * Exposes the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.calteto.app;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "radios.de.nicaragua.permission.C2D_MESSAGE";
    }
}
