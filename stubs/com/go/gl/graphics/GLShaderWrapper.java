// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a
// shader effect set on a GLDrawable. Shaders don't run on an android Canvas, so it changes nothing.
package com.go.gl.graphics;

public class GLShaderWrapper {
}
