package com.mitetix.studio.contentmodel.taglib;

/**
 * How Tag classifies its allowed-childs setting; ANY is also the value when none is given.
 */
public enum AllowedChildren {

  /** empty tag. e.g. <br> */
  EMPTY,
  /** tag which has only TEXT_NODE, but not ELEMENT_NODE in its allowed child list. e.g. <pre> */
  TEXT_ONLY,
  /** tag which has only ELEMENT_NODE, but not TEXT_NODE in its allowed child list. e.g. <ul> */
  ELEMENT_ONLY,
  /** tag which may have only the specified children, without #PCDATA. */
  SPECIFIED_ONLY,
  /** tag which may has specified ELEMENT_NODE and TEXT_NODE at the same time. e.g. <p> */
  TEXT_N_SPECIFIED,
  /** tag which may has any ELEMENT_NODE or TEXT_NODE. */
  ANY;
}
