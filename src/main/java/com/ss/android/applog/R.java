package com.ss.android.applog;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f10002a;

    public static final int hours_ago = 0x7f1000e9;

    public static final int just_now = 0x7f1000f2;

    public static final int key_external_derectory_device_parameter = 0x7f1000f3;

    public static final int minutes_ago = 0x7f100100;
  }
}
