// Stand-in for the platform's custom control setting item: an entry of a custom control's setting list (no settings read here).
package kd.bos.entity;

public class ConfigItem {
}
