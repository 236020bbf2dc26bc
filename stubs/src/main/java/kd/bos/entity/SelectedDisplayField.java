// Stand-in for the platform's selected display field setting of a multi-reference field: carried (no settings read here).
package kd.bos.entity;

public class SelectedDisplayField {
}
