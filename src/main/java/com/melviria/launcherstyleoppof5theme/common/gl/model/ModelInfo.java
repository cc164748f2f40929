package com.melviria.launcherstyleoppof5theme.common.gl.model;

/**
 * Describes the model an icon view draws. The icons here are flat images, so it carries nothing
 * beyond its identity.
 */
public class ModelInfo {
}
