package com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu;

public class MetaballAnimatorListener {
}
