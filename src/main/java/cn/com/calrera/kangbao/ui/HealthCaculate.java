/*
 * Static body-measure formulas over CustomerVo values, with height in centimetres converted to
 * metres where the formulas need it. BMI is weight over height in metres squared, and boolHealth
 * buckets it into four labels. The BMR overloads apply one of two linear formulas and scale the
 * result by xishu. The fat and weight-range helpers scale age or squared height by constants, and
 * two formatters round the results for display.
 */
package cn.com.calrera.kangbao.ui;

import cn.com.calrera.kangbao.vo.CustomerVo;

import java.text.DecimalFormat;

/**
 * BMI计算的助手类
 */
public class HealthCaculate {
    /**
     * 身高由厘米换算为米
     */
    public static float calHeightMi(float mHeight) {
        // Converts centimetres to metres, for example 170 to 1.7.
        return mHeight / 100;
    }

    /**
     * 计算	BMI 指数
     */
    public static float calBMI(CustomerVo user) {
        // Example: 65 / (1.7 × 1.7) = 65 / 2.89 ≈ 22.5. A height of 0 gives Infinity or NaN under
        // float division, with no exception.
        return user.getWeight() / (calHeightMi(user.getHeight()) * calHeightMi(user.getHeight()));
    }

    /**
     * 判断是否健康体重
     */
    public static String boolHealth(CustomerVo user) {
        float a = calBMI(user);
        String res;
        // Cut-offs are 18.5, 24 and 28; 22.5 gives 健康体重. NaN fails every comparison and falls
        // through to 身体肥胖, as Infinity does.
        if (a < 18.5)
            res = "体重偏轻";
        else if (a >= 18.5 && a < 24)
            res = "健康体重";
        else if (a >= 24 && a < 28)
            res = "体重超重";
        else
            res = "身体肥胖";
        return res;
    }

    /**
     * 计算	一级代谢
     */
    public static float calBMR(CustomerVo user) {
        float res = 0;
        // isSex() true takes the same branch as isMan true in the overload below, so the two
        // methods agree.
        if (user.isSex()) {
            res = 66 + 13.7f * (user.getWeight()) + 5 * user.getHeight() - 6.8f * (user.getAge());
        } else {
            res = 655 + 9.6f * user.getWeight() + 1.8f * user.getHeight() - 4.7f * user.getAge();
        }
        // Example, first branch, 65, 170, age 30: 66 + 890.5 + 850 − 204 = 1602.5; xishu = 0.819 +
        // 1.122 − 0.1603 = 1.7807; result ≈ 2853.6.
        return xishu(user.getWeight(), user.getHeight()) * res;
    }

    /**
     * 计算	一级代谢
     */
    public static float calBMR(boolean isMan, float weight, float height, int age) {
        float res = 0;
        if (isMan) {
            res = 66 + 13.7f * weight + 5 * height - 6.8f * age;
        } else {
            res = 655 + 9.6f * weight + 1.8f * height - 4.7f * age;
        }
        return xishu(weight, height) * res;
    }

    /**
     * 辅助计算一级代谢
     */
    public static float xishu(float weight, float height) {
        return 0.0126f * weight + 0.0066f * height - 0.1603f;
    }

    /**
     * 计算	高脂肪指数
     */
    public static float highFat(CustomerVo user) {
        // Example: age 30 gives (200 − 30) × 0.8 = 136; lowFat gives 102 for the same age.
        return (200 - user.getAge()) * 0.8f;
    }

    /**
     * 计算	高健康体重
     */
    public static float highHealthWeight(CustomerVo user) {
        // Example: height 170 gives 24 × 2.89 = 69.36; lowHealthWeight gives 52.02 and
        // standardHealthWeight gives 62.135.
        return 24 * calHeightMi(user.getHeight()) * calHeightMi(user.getHeight());
    }

    /**
     * 计算低脂肪指数
     */
    public static float lowFat(CustomerVo user) {
        return (200 - user.getAge()) * 0.6f;
    }

    /**
     * 计算	低健康体重
     */
    public static float lowHealthWeight(CustomerVo user) {
        return 18 * calHeightMi(user.getHeight()) * calHeightMi(user.getHeight());
    }

    /**
     * 保留整数
     */
    public static String saveInt(float res) {
        // DecimalFormat rounds half-even by default, so 2.5 formats as "2" and 3.5 as "4".
        DecimalFormat df = new DecimalFormat("#");
        return df.format(res);
    }

    /**
     * 小数点后保留一位
     */
    public static String saveOneDot(float res) {
        // The optional integer digit means 0.5 formats as ".5" with no leading zero, and 1.25
        // rounds half-even to "1.2".
        DecimalFormat df = new DecimalFormat("#.0");
        return df.format(res);
    }

    /**
     * 计算	标准健康体重
     */
    public static float standardHealthWeight(CustomerVo user) {
        return 21.5f * calHeightMi(user.getHeight()) * calHeightMi(user.getHeight());
    }
}
