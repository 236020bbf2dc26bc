// Stand-in for the platform's plug-in event entry: an item of a plug-in's event list (no settings read here).
package kd.bos.entity.plugin;

public class Event {
}
