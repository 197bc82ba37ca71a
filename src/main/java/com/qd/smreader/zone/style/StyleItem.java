package com.qd.smreader.zone.style;

import com.qd.netprotocol.FormEntity;

import java.util.ArrayList;

/** One list row: the forms it shows. */
public class StyleItem {
    public ArrayList<FormEntity> forms = new ArrayList<FormEntity>();
}
