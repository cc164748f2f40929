// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a
// screen transition effect, drawn flat like the others (see MGridScreenEffector).
package com.go.gl.scroller.effector.gridscreeneffector;

public class ShutterEffector extends MGridScreenEffector {
}
