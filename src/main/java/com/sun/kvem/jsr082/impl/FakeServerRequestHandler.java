package com.sun.kvem.jsr082.impl;

import javax.obex.ServerRequestHandler;

/**
 * The handler a push listener passes when it accepts on an OBEX notifier. The push listener
 * serves no OBEX requests, so every request gets the default answers of ServerRequestHandler.
 */
public class FakeServerRequestHandler extends ServerRequestHandler {
}
