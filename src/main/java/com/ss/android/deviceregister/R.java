package com.ss.android.deviceregister;

public final class R
{
  private R()
  {
  }

  public static final class string
  {
    public static final int app_name = 2131755050;
    public static final int hours_ago = 2131755241;
    public static final int just_now = 2131755250;
    public static final int key_external_derectory_device_parameter = 2131755251;
    public static final int minutes_ago = 2131755264;

    private string()
    {
    }
  }
}
