/*
 * Holds one BasicMediaParser, created when the class loads, and hands the same instance to every
 * getBaseParser caller.
 */
package com.alvilin.plugincenter.media.adapter.impl;

import com.alvilin.plugincenter.media.parser.BasicMediaParser;

public class RootMediaAdapterImpl {

    private static final BasicMediaParser sBaseParser = new BasicMediaParser();

    public static BasicMediaParser getBaseParser() {
        return sBaseParser;
    }
}
