package com.elvedor.android.app;

/** The pay center started for the caller's order or an unpaid bill. */
public class i91PayCenterActivity extends i91PayActivity {
}
