// Stand-in for the platform's attachment field marker: tells attachment fields apart.
package kd.bos.mservice.svc.attach;

public interface IAttachmentField {
}
