/** The JDK's TLS on both ends, so that the in-process stand-in server's HTTPS answers. */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.belleto.kdapp;

import org.robolectric.annotation.ConscryptMode;
