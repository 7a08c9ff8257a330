package com.sun.amms;

import com.sun.mmedia.MediaTestMIDlet;

/** The media test MIDlet, run from an installed (untrusted) suite. */
public class UntrustedMIDlet extends MediaTestMIDlet {
}
