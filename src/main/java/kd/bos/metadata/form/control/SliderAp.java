/*
 * Describes a slider control and checks its settings while building the client map. Bounds and the
 * default value are stored as bracketed text such as "[0, 100]". createControl parses both with
 * getRangeValue, checks the step against the bounds with checkValid, then checks the default
 * against the bounds using the bracket style that getRangeType reports. Any failed check throws
 * KDBizException with a localized message holding the control's name, its key and the values that
 * failed.
 */
package kd.bos.metadata.form.control;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Slider;
import kd.bos.metadata.form.ControlAp;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SliderAp extends ControlAp<Slider> {

    private boolean range        = false;
    private String  dataScope    = "[0, 100]";
    private BigDecimal stepValue   = new BigDecimal("1");
    private String  defValue     = "[0, 0]";
    private boolean showCurrentValue = false;
    private boolean intervalDisplay = false;

    @SimplePropertyAttribute(name = "IsRange")
    @DefaultValueAttribute(value = "false")
    public boolean isRange() {
        return range;
    }

    public void setRange(boolean isRange) {
        this.range = isRange;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute(value = "[0, 100]")
    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute(value = "1")
    public BigDecimal getStepValue() {
        return stepValue;
    }

    public void setStepValue(BigDecimal stepValue) {
        this.stepValue = stepValue;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute(value = "[0, 0]")
    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    @SimplePropertyAttribute(name = "ShowCurrentValue")
    @DefaultValueAttribute(value = "false")
    public boolean isShowCurrentValue() {
        return showCurrentValue;
    }

    public void setShowCurrentValue(boolean showCurrentValue) {
        this.showCurrentValue = showCurrentValue;
    }

    @SimplePropertyAttribute(name = "IntervalDisplay")
    @DefaultValueAttribute(value = "false")
    public boolean isIntervalDisplay() {
        return intervalDisplay;
    }

    public void setIntervalDisplay(boolean intervalDisplay) {
        this.intervalDisplay = intervalDisplay;
    }

    /**
     * Strips brackets, parentheses and whitespace, then splits on commas: "[10, 50]" gives 10 and
     * 50, "(5)" gives 0 and 5, and ",20" gives the left default and 20. Blank text, or text that
     * splits to nothing such as ",", gives both defaults. Parts that are not numbers make
     * BigDecimal throw NumberFormatException.
     */
    private BigDecimal[] getRangeValue(String dataScope, String defLeftValue, String defRightValue) {
        if (StringUtils.isBlank(dataScope)) {
            return new BigDecimal[] { new BigDecimal(defLeftValue), new BigDecimal(defRightValue) };
        }
        String clearBracketsDataScope = dataScope.replaceAll("[\\[\\]\\(\\)\\s]", "");
        String[] arr = clearBracketsDataScope.split(",");
        if (arr.length == 0) {
            return new BigDecimal[] { new BigDecimal(defLeftValue), new BigDecimal(defRightValue) };
        } else if (arr.length == 1) {
            return new BigDecimal[] { new BigDecimal("0"), new BigDecimal(arr[0]) };
        } else {
            if (StringUtils.isBlank(arr[0])) {
                arr[0] = defLeftValue;
            }
            if (StringUtils.isBlank(arr[1])) {
                arr[1] = defRightValue;
            }
            return new BigDecimal[] { new BigDecimal(arr[0]), new BigDecimal(arr[1]) };
        }
    }

    /**
     * Looks only at the first and last characters of dataScope. "(...)" gives CLOSE, "(...]" gives
     * RIGHT_OPEN and "[...)" gives LEFT_OPEN; blank text or anything else, including "[...]",
     * gives OPEN.
     */
    private RangeType getRangeType() {
        if (StringUtils.isBlank(this.dataScope)) {
            return RangeType.OPEN;
        }
        if (this.dataScope.startsWith("(") && this.dataScope.endsWith(")")) {
            return RangeType.CLOSE;
        }
        if (this.dataScope.startsWith("(") && this.dataScope.endsWith("]")) {
            return RangeType.RIGHT_OPEN;
        }
        if (this.dataScope.startsWith("[") && this.dataScope.endsWith(")")) {
            return RangeType.LEFT_OPEN;
        }
        return RangeType.OPEN;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "slider");
        ctl.put("range", isRange());

        BigDecimal[] rangeValue = getRangeValue(getDataScope(), "0", "100");

        checkValid(rangeValue[0], rangeValue[1], getStepValue());

        ctl.put("min", rangeValue[0]);
        ctl.put("max", rangeValue[1]);
        ctl.put("step", getStepValue());

        String defStr = getDefValue();
        BigDecimal[] defVal = getRangeValue(defStr, "0", "0");
        RangeType rangeType = getRangeType();

        // Only the exact text "[0, 0]" skips this check. With CLOSE or LEFT_OPEN the upper default
        // must be strictly below max, while with OPEN or RIGHT_OPEN it may equal max. A lower
        // default is rejected only when it is above zero and below min: with scope "[10, 50]", the
        // default "[5, 20]" throws, while "[0, 20]" passes.
        if (!defStr.equals("[0, 0]")) {
            if (rangeValue[0].compareTo(defVal[0]) > 0 && defVal[0].compareTo(BigDecimal.ZERO) > 0
                    || (rangeType == RangeType.OPEN || rangeType == RangeType.RIGHT_OPEN)
                            && rangeValue[1].compareTo(defVal[1]) < 0
                    || (rangeType == RangeType.CLOSE || rangeType == RangeType.LEFT_OPEN)
                            && rangeValue[1].compareTo(defVal[1]) <= 0) {
                throw new KDBizException(
                    String.format(getDefErrorMessage(), getName(), getKey(), getDataScope(), defStr));
            }
        }

        // defaultValue is sent as the parsed two-number array, even when the check above was
        // skipped.
        ctl.put("defaultValue", defVal);
        ctl.put("showValue", isShowCurrentValue());

        if (isIntervalDisplay()) {
            ctl.put("intervalDisplay", isIntervalDisplay());
        }
        return ctl;
    }

    /**
     * Rejects a step of zero or less. It then divides min minus max by the step at scale 10 with
     * rounding mode 5 (half-down) and requires a whole result. Bounds 0 and 100 with step 5 give
     * -20 and pass, while step 3 gives -33.3333333333 and throws.
     */
    private void checkValid(BigDecimal leftValue, BigDecimal rightValue, BigDecimal step) {
        if (step.compareTo(BigDecimal.ZERO) <= 0) {
            throw new KDBizException(String.format(getStepErrorMessage(), getName(), getKey(), step));
        }
        BigDecimal result = leftValue.subtract(rightValue).divide(step, 10, 5);
        if (new BigDecimal(result.intValue()).compareTo(result) != 0) {
            throw new KDBizException(
                String.format(this.getDivisibleMessage(), getName(), getKey(), leftValue, rightValue, step));
        }
    }

    @Override
    protected Slider createRuntimeControl() {
        return new Slider();
    }

    /**
     * Messages are loaded through ResManager by resource key, and the String.format calls above
     * fill their numbered %n$s slots.
     */
    private String getDivisibleMessage() {
        return ResManager.loadKDString(
            "%1$s %2$s: '(最大值 - 最小值) / 步进值' 的结果必须为整数，最小值: %3$s，最大值: %4$s，步进值: %5$s。",
            "SliderAp_3", "bos-metadata", new Object[0]);
    }

    private String getStepErrorMessage() {
        return ResManager.loadKDString("%1$s %2$s: 步进值必须大于0，当前值: %3$s。", "SliderAp_4", "bos-metadata",
            new Object[0]);
    }

    private String getDefErrorMessage() {
        return ResManager.loadKDString("%1$s %2$s: 缺省值必须在'数值范围:%3$s内，当前值: %4$s。", "SliderAp_5",
            "bos-metadata", new Object[0]);
    }

    private static enum RangeType {
        CLOSE,
        LEFT_OPEN,
        RIGHT_OPEN,
        OPEN;

        private RangeType() {
        }
    }
}
