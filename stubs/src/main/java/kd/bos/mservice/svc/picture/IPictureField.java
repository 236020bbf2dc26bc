// Stand-in for the platform's picture field marker: tells picture fields apart.
package kd.bos.mservice.svc.picture;

public interface IPictureField {
}
