/*
 * Cross-network control operation of a main entity: an operation (with its parameter, validations
 * and plug-ins) that runs across networks. buildRuntimeMetadata publishes each one as a
 * NetCtrlOperate record built by the inherited createEntityOperate.
 */
package kd.bos.metadata.entity.operation;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class NetCtrlOperation extends Operation {
}
