// Stand-in for the platform's sequence column kinds: where a list's sequence number comes from.
package kd.bos.list;

public enum SeqColumnType {
    EntitySeq
}
