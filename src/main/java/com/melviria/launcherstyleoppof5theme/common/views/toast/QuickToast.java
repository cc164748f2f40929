package com.melviria.launcherstyleoppof5theme.common.views.toast;

public class QuickToast {
}
