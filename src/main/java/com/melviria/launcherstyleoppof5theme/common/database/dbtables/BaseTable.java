/*
 * Empty base type extended by the table URI holder classes.
 */
package com.melviria.launcherstyleoppof5theme.common.database.dbtables;

public class BaseTable {
}
