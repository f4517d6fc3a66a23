/*
 * Holds one announced version as text, with only a getter and a fixed serialVersionUID.
 */
package com.galletro.liangyou.model;

import java.io.Serializable;

/**
 * The latest version the server announces, inside AppInfo's "versioninfo".
 */
public class VersionInfo implements Serializable {

    private static final long serialVersionUID = 5310827416403958227L;

    String version;

    public String getVersion() {
        return version;
    }
}
