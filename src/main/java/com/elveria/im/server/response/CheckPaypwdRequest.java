/*
 * Wraps one boolean, isHave, in a result object beside the inherited code and message.
 */
package com.elveria.im.server.response;

/**
 * 是否已设置支付密码
 */
public class CheckPaypwdRequest extends BaseResponse {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * It defaults to false when result is built but never set, while result itself stays null
         * until setResult is called.
         */
        private boolean isHave;

        public boolean isIsHave() {
            return isHave;
        }

        public void setIsHave(boolean isHave) {
            this.isHave = isHave;
        }
    }
}
