// Stand-in for the platform's referenced-entity view of a runtime type: the type with its references resolved to the full referenced types.
package kd.bos.entity;

public class RefEntityType extends MainEntityType {
}
