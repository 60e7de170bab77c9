package com.talvirex.takenmate.modules;

public class ResultHolder {

    Option option;
    Object payload;

    public ResultHolder() {}

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
