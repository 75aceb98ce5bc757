package com.selriro.st.utilities;

/**
 * Locale helper; AlertViewItem only declares a field of this type, which nothing sets or reads.
 */
public class LocaleManager {
}
