package com.hd.factory.sp.car;

import java.io.Serializable;

public class MyWP implements Serializable {
    public int _id = 0;
    public String filename = "";
    public String title = "";
    public String downloads = "";
    public String ratings = "";
    public String category = "";
    public String favorite = "";

    public MyWP() {
    }
}
