/*
 * Splits a page URL into the address up to ".js" and a map of its query parameters.
 */
package com.aldatra.weex.yktApp.model;

import java.util.HashMap;

public class PageParamsModel {

    private  String url;
    private HashMap<String,String > map;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    public static PageParamsModel parseParams(String url){
        PageParamsModel model=new PageParamsModel();
        HashMap<String,String > hashMap=new HashMap<>();
        int end=url.lastIndexOf(".js");
        String realUrl=url.substring(0,end+3);
        model.setUrl(realUrl);
        if(url.contains("?")) {
            String[] str = url.split("[?&]");
            for (String  st:str) {
                // Pieces without exactly one "=" are dropped, such as the leading address or
                // "k=a=b"; a repeated key keeps its last value.
                String c[] = st.split("=");
                if(c.length==2){
                    hashMap.put(c[0],c[1]);
                }
            }


        }
        model.setMap(hashMap);

        return model;



    }

}
