/*
 * Weex module that exposes uploadFile to JavaScript. It posts one local file as multipart form
 * data, together with a signed metadata block, and reports the outcome through the JS callback.
 * The metadata is a JSON array holding one object with the file name and the file's MD5 hex string
 * from getFileMd5. The text of that array is signed with SignUtil.signParam, and both go out as
 * form fields along with a fixed joininstid. The callback receives the raw response text when its
 * result field is "0000", and the string "error" in every other case.
 */
package com.aldatra.weex.yktApp.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aldatra.weex.uitil.SignUtil;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

public class HebStreamModule extends WXModule {

    @JSMethod
    public void uploadFile(String jsonParams , JSCallback callback) {

        // jsonParams must be a JSON object with url, name and file keys. file is a local path;
        // name is both the upload's file name and the filename in the metadata.
        com.alibaba.fastjson.JSONObject params = JSON.parseObject(jsonParams);
        String url = params.getString("url");

        String fileName = params.getString("name");
        String filePath = params.getString("file");
        File file = new File(filePath);
        //获取名字
        String workorderrequestno = filePath.substring(filePath.length() - 22, filePath.length());
        LogUtils.log("参数一下参数==", workorderrequestno);
        Map<String, String> map = new HashMap<>();
        String joininstid = "33003300";
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            //"filename": "1_2.png", //文件名
            //            "md5": "33fcd30c822149602c00beee17ec8f12" //文件内容的md5值
            jsonObject.put("filename", fileName);
            jsonObject.put("md5", getFileMd5(file));
            jsonArray.put(jsonObject);
        } catch (Exception e) {

        }
        // If signing throws, sign stays empty and the request still goes out with an empty sign
        // field.
        String sign = "";
        // 生成签名信息
        try {
            sign = SignUtil.signParam(jsonArray.toString(), "SIGN_PARAM_KEY_1_PLACEHOLDER",
                    "SIGN_PARAM_KEY_2_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }

        map.put("joininstid", joininstid);
        // map holds the same three fields that are also added one by one to the builder below.
        map.put("meta", jsonArray.toString());
        map.put("sign", sign);
        Log.e("照片上传地址", url);
        LogUtils.log("图片上传参数meta==", jsonArray.toString());
        LogUtils.log("图片上传参数sign==", sign);
        OkHttpUtils
                .post()
                .addFile("file", fileName, file)//
                .addParam("joininstid", joininstid)
                .addParam("meta", jsonArray.toString())
                .addParam("sign", sign)
                .url(url)
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.e("上传返回===失败", e.toString());
                        callback.invoke("error");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("上传返回===", response);
                        com.alibaba.fastjson.JSONObject responseObject = null;
                        try {
                            responseObject = JSON.parseObject(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A body that is not JSON, or that lacks result, leaves result null and
                        // falls to the error branch.
                        String result = responseObject == null ? null : responseObject.getString("result");
                        if ("0000".equals(result)) {
                            callback.invoke(response);

                        } else {
                            callback.invoke("error");

                        }
                    }
                });


    }

    /**
     * 获取文件的Md5
     */
    public static String getFileMd5(File file) {
        try {
            StringBuffer sb = new StringBuffer();
            //拿到一个MD5转换器，如果想使用SHA1加密，可以换成SHA1
            MessageDigest messageDigest =
                    MessageDigest.getInstance("md5");
            //开始转换
            FileInputStream fis = new FileInputStream(file);
            // Reads the file in 1024-byte chunks and feeds only the bytes actually read into the
            // digest.
            byte[] buffer = new byte[1024];
            int length = -1;//保存每次读取的byte数据的长度

            while ((length = fis.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, length);
            }
            byte[] bytes = messageDigest.digest();

            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff turns a negative byte into 0 to 255, and a single digit gets a
                // leading zero, so every byte yields two hex characters. For example, byte -1
                // gives "ff" and byte 10 gives "a", then "0a". The result is 32 lowercase
                // characters.
                String number = Integer.toHexString(bytes[i] & 0xff);
                if (number.length() == 1) {
                    sb.append("0" + number);
                } else {
                    sb.append(number);
                }
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure, such as an unreadable file, ends here with null.
        return null;
    }

}
