package com.melviria.launcherstyleoppof5theme.common.gl.model;

public class ModelInfo {
}
