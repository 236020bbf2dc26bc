// Stand-in for the platform's master id property: the reference to the master row of versioned base data.
package kd.bos.entity.property;

public class MasterBasedataProp extends BasedataProp {
}
