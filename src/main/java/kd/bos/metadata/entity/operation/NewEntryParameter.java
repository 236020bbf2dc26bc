/*
 * New-row parameter that adds nothing to EntryOpParameter, sharing its entry and focus handling.
 */
package kd.bos.metadata.entity.operation;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class NewEntryParameter extends EntryOpParameter
{
}
