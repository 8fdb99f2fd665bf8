/*
 * Serializable record of positional parameter slots: 30 strings, 10 ints and 10 booleans.
 */
package lib.common;

import java.io.Serializable;

class ParmV001 implements Serializable {
	public String[]		parmString	= new String[30];
	public int[]			parmInt		= new int[10];
	public boolean[]	parmBoolean	= new boolean[10];
	
	public ParmV001() {
		// empty constructor
	}
}
