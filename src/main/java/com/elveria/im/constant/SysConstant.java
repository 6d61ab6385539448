/*
 * Defines the app's storage directories on external storage, plus notification ids and special
 * conversation ids. Interface fields are implicitly public static final.
 */
package com.elveria.im.constant;

import android.os.Environment;

public interface SysConstant {

   /**
    * Evaluated once, when the interface is initialized. The base has no trailing slash, so each
    * sub-path adds "/name/"; downloadPath, for example, becomes the base followed by "/download/".
    */
   String baseConfiPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elveria";
   String downloadPath  = baseConfiPath + "/download/"; //下载的图片
   String SPLASH_PATH  = baseConfiPath + "/splash/"; //启动图
   String compressPath  = baseConfiPath + "/compress/"; //压缩的图片
   String sharePath  = baseConfiPath + "/share/"; //要分享的图片
   String savePath = baseConfiPath + "/save/"; //要另存为的图片

   int WALLET = 635;
   int BIND_CARD = 616;
   int  NOTIFYID_KEEPLIVE = 523; //守护
   int  NOTIFYID_PROTECT= 521; //保活通知


 /**
    * 消息界面的特殊会话  家书：110459   客服：110462  通知：110463
    */

   String KE_FU1  = "110459";
   String KE_FU2  = "110462";
   String KE_FU3  = "110463";  //通知信息


}
