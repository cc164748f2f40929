package com.melviria.launcherstyleoppof5theme.common.glext.drawable;

public class EffectShader {
}
