package cn.zaltalor.sdk.wiiauth.activities;

/**
 * 模式 22: 与模式 66 相同的人像 + 身份信息流程; 模式值随 idAuthData 的 authData.mode 提交
 */
public class Auth22Activity extends Auth66Activity {
}
