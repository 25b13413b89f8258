/*
 * An empty marker interface with no methods for model types.
 */
package net.lanrelor.zldd_student.base;

public interface BaseModel {
}
