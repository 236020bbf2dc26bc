// Stand-in for the platform's enabled-language record: the language code (zh_CN, en_US, ...).
package kd.bos.inte.api;

public class EnabledLang {
    private String number;

    public EnabledLang(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
