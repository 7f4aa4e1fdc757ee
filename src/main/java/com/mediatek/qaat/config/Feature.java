/*
 * Holds the data of one feature element, filled field by field by ConfigFeatureManager. Every
 * accessor is final. The two link lists are filled in pairs when a list is linked: each edge is
 * added to one feature's dependencies and to the other's dependents.
 */
package com.mediatek.qaat.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One feature of QAAT_CONFIG.xml: its id, name, plug-in class, state, rank (3 critical, 2 common,
 * 1 special warning, other team), people, and the features it depends on or that depend on it.
 */
public abstract class Feature {
	/**
	 * Uniqueness is not checked. setFeatureEnabled changes the first element with a matching id,
	 * while dependency linking matches every feature that has it.
	 */
	private int id;
	private String name;
	/**
	 * className, like the other text fields, is null when its attribute is absent and "" when it
	 * is present but empty.
	 */
	private String className;
	private boolean enabled;
	private boolean readOnly;
	/**
	 * Defaults to 0 when the attribute is absent.
	 */
	private int rank;
	private String description;
	private String developer;
	private String developerTeam;
	private String coworkWindow;
	private String coworkTeam;
	/**
	 * Each instance gets its own lists. The getters return them directly, so links are edited in
	 * place; with no setters, the lists themselves can't be replaced.
	 */
	private List<Feature> dependencies = new ArrayList<Feature>();
	private List<Feature> dependents = new ArrayList<Feature>();

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getClassName() {
		return className;
	}

	public final void setClassName(String className) {
		this.className = className;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isReadOnly() {
		return readOnly;
	}

	public final void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public final int getRank() {
		return rank;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getDeveloper() {
		return developer;
	}

	public final void setDeveloper(String developer) {
		this.developer = developer;
	}

	public final String getDeveloperTeam() {
		return developerTeam;
	}

	public final void setDeveloperTeam(String developerTeam) {
		this.developerTeam = developerTeam;
	}

	public final String getCoworkWindow() {
		return coworkWindow;
	}

	public final void setCoworkWindow(String coworkWindow) {
		this.coworkWindow = coworkWindow;
	}

	public final String getCoworkTeam() {
		return coworkTeam;
	}

	public final void setCoworkTeam(String coworkTeam) {
		this.coworkTeam = coworkTeam;
	}

	public final List<Feature> getDependencies() {
		return dependencies;
	}

	public final List<Feature> getDependents() {
		return dependents;
	}
}
