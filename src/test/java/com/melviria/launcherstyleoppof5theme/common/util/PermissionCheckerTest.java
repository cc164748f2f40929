package com.melviria.launcherstyleoppof5theme.common.util;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    @Test
    public void resultReachesTheCallbackOfItsRequestOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> results = new ArrayList<Integer>();
        PermissionChecker checker = PermissionChecker.getInstance();
        checker.requestPermissions(activity, 1, new PermissionChecker.Callback() {
            @Override
            public void onResult(String[] permissions, int[] grantResults) {
                results.add(grantResults[0]);
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION);

        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION};
        checker.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_DENIED});
        checker.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        checker.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals(List.of(PackageManager.PERMISSION_GRANTED), results);
    }
}
