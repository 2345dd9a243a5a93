package com.bramelio.plugin.view.template.source;

/**
 * One element of a DataSource.
 */
public interface DataRow {
}
