/*
 * Stand-in for the host platform: an entry, a property holding a collection of rows.
 */
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
}
