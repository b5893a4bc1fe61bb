package io.dcloud.uniplugin.inter;

public interface InputInter {

    String Method();


}
