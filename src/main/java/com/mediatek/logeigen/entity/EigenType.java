package com.mediatek.logeigen.entity;

import java.io.Serializable;

/**
 * The kind of an eigen: a type name and its rank (3 critical, 2 common, 1 special warning).
 */
public class EigenType implements Serializable {
	private static final long serialVersionUID = 3196482017554520943L;

	private String name;
	private int rank;

	public EigenType(String name, int rank) {
		this.name = name;
		this.rank = rank;
	}

	public String getName() {
		return name;
	}

	public int getRank() {
		return rank;
	}
}
