package com.talvirex.takenmate.modules;

public class FlagHolder {


    public FlagHolder() {}
}
