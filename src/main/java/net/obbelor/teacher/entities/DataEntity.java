/*
 * Empty class with no fields or methods, so it carries no data.
 */
package net.obbelor.teacher.entities;

public class DataEntity{
}
