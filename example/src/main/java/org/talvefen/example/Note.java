/*
 * Row of the note table, with the user and department that created it.
 */
package org.talvefen.example;

import lombok.Data;

@Data
public class Note {
	private Long id;
	private String title;
	private Long createUser;
	private Long createDept;
}
