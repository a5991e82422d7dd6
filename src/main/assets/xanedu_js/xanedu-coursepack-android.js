/*
 * xanedu-coursepack-android.js
 *
 * Page script of the course-pack reader. EPubAgent links it (after jquery-2.1.0.js and
 * xanedu-coursepack-android.css) into every chapter, whose body it has wrapped in <div id='book'>.
 * The Java side drives it with loadUrl("javascript:Xan.<name>(...)") and the page answers through
 * the object added with addJavascriptInterface as "js_android_hook" (XanEduJavaScriptInterface).
 * BackgroundJSInterface methods (columnsDone, pageLoadComplete) are looked up on js_android_hook
 * first and then on "bkgnd_hook" (Constants.BKGND_JS_HOOK), if either is present.
 *
 * Conventions
 *  - Layout: #book is laid out in CSS columns one page wide (two per screen in landscape on a
 *    device that is not single-column). Column k starts at x = k * columnWidth; turning a page is
 *    window.scrollTo. Columns are numbered from 0 like the Java controller's.
 *  - XPath: root-first, upper-case tags with 1-based same-tag positions, as EPubSearcher builds
 *    them: "/HTML[1]/BODY[1]/DIV[1]/P[3]". A trailing "/text()[n]" step is accepted on input.
 *    Highlight spans added by this script are invisible to XPaths and offsets.
 *  - Selections and highlights are (XPath, offset) pairs: the offset counts characters of the
 *    element's text content (all descendant text nodes) before the point.
 *  - Mashups are fields joined with "|" (split on the Java side by Utils.stringArrayFromMashup).
 *  - Coordinates sent to Java are device pixels relative to the web view, and coordinates from
 *    Java are read the same way (CSS px = device px / devicePixelRatio).
 */
(function (window, document) {
    'use strict';

    var SEP = '|';
    var HL_CLASS = 'xan-hl';
    var HL_ID_ATTR = 'data-xan-id';
    var XHTML_NS = 'http://www.w3.org/1999/xhtml';
    var LONG_PRESS_MS = 500;
    var TOUCH_SLOP = 10;

    var state = {
        laidOut: false,
        selectionMode: 1,      // 1 = single-column class device, 2 = two columns in landscape
        perScreen: 1,          // columns shown on one screen
        columnWidth: 0,        // CSS px, also the scroll step of one column
        contentHeight: 0,      // CSS px of text height in one column
        numColumns: 1,
        column: 0,
        firstNavPending: false, // true from pageLoadComplete until the first gotoColumn/gotoXPath
        pendingTarget: null,    // anchor target that this first navigation must land on
        press: null             // pending long press {x, y, timer}
    };

    /* ---------------------------------------------------------------- bridge */

    // Calls method on the first hook object that has it. Every argument is passed as a String
    // (or null), which is what the @JavascriptInterface methods take.
    function hook(method, arg) {
        var hooks = [window.js_android_hook, window.bkgnd_hook];
        for (var i = 0; i < hooks.length; i++) {
            var h = hooks[i];
            if (h && typeof h[method] === 'function') {
                try {
                    if (arguments.length > 1) {
                        h[method](arg === null || arg === undefined ? null : String(arg));
                    } else {
                        h[method]();
                    }
                } catch (e) {
                    if (window.console) console.log('Xan hook ' + method + ' failed: ' + e);
                }
                return true;
            }
        }
        return false;
    }

    function mashup(fields) {
        return fields.join(SEP);
    }

    function dpr() {
        return window.devicePixelRatio || 1;
    }

    function toDevice(v) {
        return Math.round(v * dpr());
    }

    /* ---------------------------------------------------------------- helpers */

    function book() {
        return document.getElementById('book') || document.body;
    }

    function isHighlight(node) {
        return !!(node && node.nodeType === 1 && node.getAttribute &&
            node.getAttribute(HL_ID_ATTR) !== null);
    }

    function tagOf(el) {
        return (el.localName || el.nodeName || '').toUpperCase();
    }

    function createEl(name) {
        if (document.documentElement && document.documentElement.namespaceURI === XHTML_NS &&
            document.createElementNS) {
            return document.createElementNS(XHTML_NS, name);
        }
        return document.createElement(name);
    }

    function highlightSpans(id) {
        var all = document.querySelectorAll('[' + HL_ID_ATTR + ']');
        var out = [];
        for (var i = 0; i < all.length; i++) {
            if (all[i].getAttribute(HL_ID_ATTR) === id) out.push(all[i]);
        }
        return out;
    }

    function closestHighlight(node) {
        while (node && node !== document) {
            if (isHighlight(node)) return node;
            node = node.parentNode;
        }
        return null;
    }

    function closestTag(node, tag) {
        while (node && node !== document) {
            if (node.nodeType === 1 && tagOf(node) === tag) return node;
            node = node.parentNode;
        }
        return null;
    }

    // First non-empty client rect of an element or range, else its bounding rect.
    function firstRect(obj) {
        var rects = obj.getClientRects();
        for (var i = 0; i < rects.length; i++) {
            if (rects[i].width > 0 || rects[i].height > 0) return rects[i];
        }
        return obj.getBoundingClientRect();
    }

    function lastRect(obj) {
        var rects = obj.getClientRects();
        for (var i = rects.length - 1; i >= 0; i--) {
            if (rects[i].width > 0 || rects[i].height > 0) return rects[i];
        }
        return obj.getBoundingClientRect();
    }

    function escapeHtml(text) {
        return String(text).replace(/&/g, '&amp;').replace(/</g, '&lt;')
            .replace(/>/g, '&gt;').replace(/"/g, '&quot;').replace(/'/g, '&#39;');
    }

    /* ---------------------------------------------------------------- XPath */

    // "/HTML[1]/BODY[1]/DIV[1]/P[2]" for an element; highlight spans are skipped.
    function xpathOf(el) {
        while (el && isHighlight(el)) el = el.parentNode;
        var steps = [];
        while (el && el.nodeType === 1) {
            var tag = tagOf(el);
            var index = 1;
            for (var s = el.previousSibling; s; s = s.previousSibling) {
                if (s.nodeType === 1 && !isHighlight(s) && tagOf(s) === tag) index++;
            }
            steps.unshift(tag + '[' + index + ']');
            el = el.parentNode;
        }
        return '/' + steps.join('/');
    }

    // Resolves an XPath of the form above. Returns {node: element, base: chars} where base is the
    // number of characters of node's text that come before a trailing text()[n] step, or null.
    function resolveXPath(path) {
        if (!path || path === 'null' || path === 'undefined') return null;
        var steps = String(path).replace(/^\s+|\s+$/g, '').split('/');
        var node = null;
        var base = 0;
        for (var i = 0; i < steps.length; i++) {
            if (steps[i] === '') continue;
            var m = /^([^\[\]]+?)(?:\[(\d+)\])?$/.exec(steps[i]);
            if (!m) return null;
            var name = m[1].toUpperCase();
            var n = m[2] ? parseInt(m[2], 10) : 1;
            if (node === null) {
                // The root step names the document element; its index is not checked.
                node = document.documentElement;
                if (tagOf(node) !== name) return null;
                continue;
            }
            if (name === 'TEXT()') {
                base = textBase(node, n);
                return base < 0 ? null : {node: node, base: base};
            }
            var found = null;
            var count = 0;
            for (var c = node.firstChild; c; c = c.nextSibling) {
                if (c.nodeType === 1 && !isHighlight(c) && tagOf(c) === name && ++count === n) {
                    found = c;
                    break;
                }
            }
            if (!found) return null;
            node = found;
        }
        return node ? {node: node, base: base} : null;
    }

    // Characters of el's text before its n-th text run. A run is a stretch of adjacent text
    // nodes and highlight spans, i.e. one text node of the page as it was loaded.
    function textBase(el, n) {
        var run = 0;
        var before = 0;
        var inRun = false;
        for (var c = el.firstChild; c; c = c.nextSibling) {
            var isText = c.nodeType === 3 || isHighlight(c);
            if (isText && !inRun) {
                run++;
                if (run === n) return before;
            }
            inRun = isText;
            before += (c.textContent || '').length;
        }
        return -1;
    }

    // (XPath, offset) of a DOM boundary point.
    function pathAndOffset(container, offset) {
        var el = container.nodeType === 1 ? container : container.parentNode;
        while (el && isHighlight(el)) el = el.parentNode;
        var r = document.createRange();
        r.setStart(el, 0);
        r.setEnd(container, offset);
        return [xpathOf(el), r.toString().length];
    }

    // DOM boundary point for (XPath, offset). preferNext puts a point that falls between two
    // text nodes at the start of the next one (for range starts).
    function pointFor(path, offset, preferNext) {
        var target = resolveXPath(path);
        if (!target) return null;
        var want = target.base + Math.max(0, parseInt(offset, 10) || 0);
        var walker = document.createTreeWalker(target.node, 4 /* SHOW_TEXT */, null, false);
        var seen = 0;
        var last = null;
        var t;
        while ((t = walker.nextNode())) {
            var len = t.data.length;
            if (want < seen + len || (want === seen + len && !preferNext)) {
                return {node: t, offset: want - seen};
            }
            seen += len;
            last = t;
        }
        if (last) return {node: last, offset: last.data.length};
        return {node: target.node, offset: 0};
    }

    /* ---------------------------------------------------------------- layout and paging */

    function applyLayout(mode, frameWidth, scrubberTop) {
        var root = document.documentElement;
        var el = book();
        var w = window.innerWidth || root.clientWidth || (parseFloat(frameWidth) || 0) / dpr();
        var h = window.innerHeight || root.clientHeight;

        state.selectionMode = mode === 2 ? 2 : 1;
        state.perScreen = (state.selectionMode === 2 && w > h) ? 2 : 1;
        state.columnWidth = Math.max(1, Math.floor(w / state.perScreen));

        var gap = Math.max(12, Math.round(state.columnWidth * 0.06));
        var top = 20;
        var bottom = 20;
        // Keep the text clear of the scrubber, whose top Java gives in device px from the top of
        // the frame.
        var scrub = parseFloat(scrubberTop);
        if (scrub > 0 && scrub / dpr() < h) bottom = Math.max(bottom, Math.ceil(h - scrub / dpr()) + 8);

        if (root.className.indexOf('xan-paged') < 0) root.className += ' xan-paged';
        var s = el.style;
        s.boxSizing = 'border-box';
        s.webkitBoxSizing = 'border-box';
        s.width = (state.columnWidth * state.perScreen) + 'px';
        s.height = h + 'px';
        s.margin = '0';
        s.padding = top + 'px ' + gap + 'px ' + bottom + 'px ' + gap + 'px';
        s.webkitColumnCount = s.columnCount = String(state.perScreen);
        s.webkitColumnGap = s.columnGap = (2 * gap) + 'px';
        s.webkitColumnFill = s.columnFill = 'auto';

        state.contentHeight = h - top - bottom;
        scaleImagesTo(state.contentHeight);
        state.laidOut = true;
        updateColumnCount();
    }

    // Counts the columns and widens the body to whole screens of them, so that the last screen
    // can be scrolled to (the right padding of #book does not count as scrollable overflow).
    function updateColumnCount() {
        state.numColumns = countColumns();
        var screens = Math.ceil(state.numColumns / state.perScreen);
        document.body.style.minWidth = (screens * state.perScreen * state.columnWidth) + 'px';
    }

    function ensureLayout() {
        if (!state.laidOut) applyLayout(state.selectionMode, 0, 0);
    }

    // Number of columns the content of #book fills: one more than the column in which the last
    // box of content starts.
    function countColumns() {
        var r = document.createRange();
        r.selectNodeContents(book());
        var rects = r.getClientRects();
        var x = window.pageXOffset || 0;
        var lastLeft = 0;
        for (var i = 0; i < rects.length; i++) {
            if (rects[i].width > 0 && rects[i].height > 0) lastLeft = Math.max(lastLeft, rects[i].left + x);
        }
        return Math.max(1, Math.floor(lastLeft / state.columnWidth) + 1);
    }

    function clampColumn(col) {
        col = parseInt(col, 10);
        if (isNaN(col) || col < 0) col = 0;
        if (col > state.numColumns - 1) col = state.numColumns - 1;
        if (state.perScreen === 2) col -= col % 2;
        return col;
    }

    function scrollToColumn(col) {
        ensureLayout();
        state.column = clampColumn(col);
        window.scrollTo(state.column * state.columnWidth, 0);
        return state.column;
    }

    // Column on which node starts.
    function columnOfNode(node) {
        ensureLayout();
        var r;
        if (node.nodeType === 3) {
            r = document.createRange();
            r.selectNodeContents(node);
        } else {
            r = node;
        }
        var rect = firstRect(r);
        if (rect.width === 0 && rect.height === 0 && node.parentNode && node !== book()) {
            return columnOfNode(node.parentNode);
        }
        return Math.floor((rect.left + (window.pageXOffset || 0) + 1) / state.columnWidth);
    }

    function gotoNode(node) {
        var col = scrollToColumn(columnOfNode(node));
        hook('didGoToColumn', String(col));
        return col;
    }

    function anchorTarget(id) {
        if (!id) return null;
        id = String(id);
        if (id.charAt(0) === '#') id = id.substring(1);
        try { id = decodeURIComponent(id); } catch (e) { /* keep as is */ }
        if (!id) return null;
        var el = document.getElementById(id);
        if (!el) {
            var named = document.getElementsByName(id);
            if (named.length) el = named[0];
        }
        return el;
    }

    // The first gotoColumn/gotoXPath after pageLoadComplete is what Java sends to place the new
    // chapter; when the page was opened on an anchor it lands on the anchor instead.
    function takePendingTarget() {
        var target = state.firstNavPending ? state.pendingTarget : null;
        state.firstNavPending = false;
        state.pendingTarget = null;
        return target;
    }

    function scaleImagesTo(maxHeight) {
        var imgs = document.getElementsByTagName('img');
        for (var i = 0; i < imgs.length; i++) {
            var s = imgs[i].style;
            s.maxWidth = '100%';
            s.height = 'auto';
            if (maxHeight > 0) s.maxHeight = Math.floor(maxHeight) + 'px';
        }
    }

    /* ---------------------------------------------------------------- selection */

    function currentRange() {
        var sel = window.getSelection();
        if (!sel || sel.rangeCount === 0) return null;
        var r = sel.getRangeAt(0);
        return r.collapsed ? null : r;
    }

    function setSelection(range) {
        var sel = window.getSelection();
        sel.removeAllRanges();
        sel.addRange(range);
    }

    // Rect of the character just after (forward) or just before (!forward) a boundary point.
    function charRect(node, offset, forward) {
        var r = document.createRange();
        if (node.nodeType === 3 && node.data.length > 0) {
            var a = forward ? offset : offset - 1;
            if (a < 0) a = 0;
            if (a > node.data.length - 1) a = node.data.length - 1;
            r.setStart(node, a);
            r.setEnd(node, a + 1);
        } else {
            var child = node.nodeType === 3 ? node : node.childNodes[forward ? offset : offset - 1];
            r.selectNode(child || node);
        }
        return forward ? firstRect(r) : lastRect(r);
    }

    // Sends "left|top|right|bottom" (device px): the top-left of the first selected character
    // and the bottom-right of the last one, where the two handles go.
    function reportSelectionBox(range) {
        if (!range) return;
        var a = charRect(range.startContainer, range.startOffset, true);
        var b = charRect(range.endContainer, range.endOffset, false);
        hook('updateSelectionBox', mashup([toDevice(a.left), toDevice(a.top),
            toDevice(b.right), toDevice(b.bottom)]));
    }

    function caretAt(x, y) {
        var r = null;
        if (document.caretRangeFromPoint) {
            r = document.caretRangeFromPoint(x, y);
        } else if (document.caretPositionFromPoint) {
            var p = document.caretPositionFromPoint(x, y);
            if (p) {
                r = document.createRange();
                r.setStart(p.offsetNode, p.offset);
            }
        }
        return (r && r.startContainer.nodeType === 3) ? r : null;
    }

    // Caret near (x, y), looking up and down within yBuffer when the point itself has no text.
    function caretNear(x, y, yBuffer) {
        var r = caretAt(x, y);
        for (var d = 4; !r && d <= yBuffer; d += 4) {
            r = caretAt(x, y + d) || caretAt(x, y - d);
        }
        return r;
    }

    // Handle drag: moves one end of the selection to the text under (x, y), given in device px
    // relative to the frame; keeps the selection unchanged when the ends would cross.
    function moveSelectionEnd(isStart, x, y, xBuffer, yBuffer, frameLeft, frameRight) {
        var range = currentRange();
        if (!range) return;
        var ratio = dpr();
        var cx = x / ratio;
        var cy = y / ratio;
        var width = (frameRight - frameLeft) / ratio;
        if (width > 0) cx = Math.max(0, Math.min(cx, width - 1));
        var caret = caretNear(cx, cy, (parseFloat(yBuffer) || 0) / ratio);
        if (caret) {
            var next = range.cloneRange();
            // comparePoint: -1 before the range, 0 inside it, 1 after it.
            var where = range.comparePoint(caret.startContainer, caret.startOffset);
            if (isStart && where <= 0) next.setStart(caret.startContainer, caret.startOffset);
            if (!isStart && where >= 0) next.setEnd(caret.startContainer, caret.startOffset);
            if (!next.collapsed) {
                setSelection(next);
                range = next;
            }
        }
        reportSelectionBox(range);
    }

    // "startXPath|startOffset|endXPath|endOffset|text" for a selection range and its text.
    function selectionMashup(range, text) {
        var start = pathAndOffset(range.startContainer, range.startOffset);
        var end = pathAndOffset(range.endContainer, range.endOffset);
        // The separator cannot appear inside a field.
        return mashup([start[0], start[1], end[0], end[1], text.replace(/\|/g, '\u00a6')]);
    }

    function selectedText(range) {
        var sel = window.getSelection();
        var text = sel ? sel.toString() : '';
        return text || range.toString();
    }

    function wordRangeAt(x, y) {
        var caret = caretAt(x, y);
        if (!caret) return null;
        var node = caret.startContainer;
        var text = node.data;
        var sep = /[\s.,;:!?"'()\[\]{}<>\u2013\u2014\u2018\u2019\u201c\u201d\u00a0]/;
        var start = Math.min(caret.startOffset, text.length);
        var end = start;
        while (start > 0 && !sep.test(text.charAt(start - 1))) start--;
        while (end < text.length && !sep.test(text.charAt(end))) end++;
        if (start === end) {
            if (end < text.length) end++;
            else if (start > 0) start--;
            else return null;
        }
        var r = document.createRange();
        r.setStart(node, start);
        r.setEnd(node, end);
        return r;
    }

    /* ---------------------------------------------------------------- highlights */

    var SKIP_TEXT_PARENTS = /^(SCRIPT|STYLE|TABLE|TBODY|THEAD|TFOOT|TR|COLGROUP|UL|OL|DL|SELECT|HEAD|HTML)$/;

    function wrapRange(range, id, style) {
        var rootNode = range.commonAncestorContainer;
        if (rootNode.nodeType !== 1) rootNode = rootNode.parentNode;
        var walker = document.createTreeWalker(rootNode, 4 /* SHOW_TEXT */, null, false);
        var pieces = [];
        var t;
        while ((t = walker.nextNode())) {
            if (!range.intersectsNode(t)) continue;
            var s = t === range.startContainer ? range.startOffset : 0;
            var e = t === range.endContainer ? range.endOffset : t.data.length;
            if (s >= e) continue;
            var parentTag = tagOf(t.parentNode);
            if (SKIP_TEXT_PARENTS.test(parentTag)) continue;
            pieces.push({node: t, start: s, end: e});
        }
        for (var i = 0; i < pieces.length; i++) {
            var p = pieces[i];
            var node = p.node;
            if (p.end < node.data.length) node.splitText(p.end);
            if (p.start > 0) node = node.splitText(p.start);
            var span = createEl('span');
            span.setAttribute('class', HL_CLASS + ' ' + style);
            span.setAttribute(HL_ID_ATTR, id);
            node.parentNode.insertBefore(span, node);
            span.appendChild(node);
        }
        return pieces.length;
    }

    function unwrapHighlights(id) {
        var spans = highlightSpans(id);
        for (var i = 0; i < spans.length; i++) {
            var span = spans[i];
            var parent = span.parentNode;
            if (!parent) continue;
            while (span.firstChild) parent.insertBefore(span.firstChild, span);
            parent.removeChild(span);
            parent.normalize();
        }
        return spans.length;
    }

    /* ---------------------------------------------------------------- touch */

    function cancelPress() {
        if (state.press) {
            clearTimeout(state.press.timer);
            state.press = null;
        }
    }

    function onLongPress(x, y, target) {
        state.press = null;
        if (target && closestTag(target, 'IMG')) return;   // Java opens the image dialog
        var hl = closestHighlight(target);
        if (hl) {
            // Opens the edit mode for this highlight: 103 starts an action mode, and 57 sees it
            // open and switches to editing, which then calls Xan.selectHighlight.
            hook('startSelectionMode');
            hook('highlightClicked', hl.getAttribute(HL_ID_ATTR));
            return;
        }
        var word = wordRangeAt(x, y);
        if (!word) return;
        setSelection(word);
        hook('startSelectionMode');
        reportSelectionBox(word);
    }

    document.addEventListener('touchstart', function (ev) {
        cancelPress();
        if (!ev.touches || ev.touches.length !== 1) return;
        var t = ev.touches[0];
        var target = ev.target;
        state.press = {
            x: t.clientX,
            y: t.clientY,
            timer: setTimeout(function () { onLongPress(t.clientX, t.clientY, target); }, LONG_PRESS_MS)
        };
    }, true);

    document.addEventListener('touchmove', function (ev) {
        if (!state.press || !ev.touches || !ev.touches.length) return;
        var t = ev.touches[0];
        if (Math.abs(t.clientX - state.press.x) > TOUCH_SLOP ||
            Math.abs(t.clientY - state.press.y) > TOUCH_SLOP) {
            cancelPress();
        }
    }, true);

    document.addEventListener('touchend', cancelPress, true);
    document.addEventListener('touchcancel', cancelPress, true);

    document.addEventListener('contextmenu', function (ev) {
        ev.preventDefault();
    }, true);

    document.addEventListener('click', function (ev) {
        var a = closestTag(ev.target, 'A');
        if (a && a.getAttribute('href') !== null) {
            var href = a.getAttribute('href');
            var hash = href.indexOf('#');
            if (hash >= 0) {
                var file = href.substring(0, hash);
                var here = window.location.pathname.substring(window.location.pathname.lastIndexOf('/') + 1);
                var sameDoc = file === '' || file === here ||
                    (a.href && a.href.split('#')[0] === window.location.href.split('#')[0]);
                if (sameDoc) {
                    // In-page link: Java stores a snapshot for "magic back" and calls gotoXPath
                    // with what is sent here.
                    ev.preventDefault();
                    var target = anchorTarget(href.substring(hash + 1));
                    if (target) hook('anchorClicked', xpathOf(target));
                    return;
                }
            }
            return;  // other links are left to XanEduWebViewClient
        }
        var hl = closestHighlight(ev.target);
        if (hl) hook('highlightClicked', hl.getAttribute(HL_ID_ATTR));
    }, false);

    /* ---------------------------------------------------------------- Xan */

    var Xan = {};

    /**
     * After the chapter has loaded. selectionMode: 1 on a single-column class device, else 2;
     * frameWidth: width of the reading frame in device px; scrubberTop: top of the scrubber in
     * device px from the top of the frame. Lays out the columns and answers
     * pageLoadComplete("pageWidth|pageHeight|columnWidth|numColumns") (CSS px; Java reads the
     * part after the last "|").
     */
    Xan.pageLoadComplete = function (selectionMode, frameWidth, scrubberTop) {
        cancelPress();
        applyLayout(parseInt(selectionMode, 10), frameWidth, scrubberTop);
        state.column = 0;
        window.scrollTo(0, 0);
        state.firstNavPending = true;
        state.pendingTarget = anchorTarget(window.location.hash);
        var dims = mashup([state.columnWidth * state.perScreen, window.innerHeight,
            state.columnWidth, state.numColumns]);
        hook('pageLoadComplete', dims);
        hook('columnsDone');
    };

    /** Shows the given column (snapped to an even one when two are on screen); didGoToColumn. */
    Xan.gotoColumn = function (column) {
        var target = takePendingTarget();
        if (target) {
            gotoNode(target);
            return;
        }
        hook('didGoToColumn', String(scrollToColumn(column)));
    };

    /** Shows the column holding the element at xpath (column 0 if not found); didGoToColumn. */
    Xan.gotoXPath = function (xpath) {
        var target = takePendingTarget();
        if (!target) {
            var found = resolveXPath(xpath);
            target = found ? found.node : null;
        }
        if (target) {
            gotoNode(target);
        } else {
            hook('didGoToColumn', String(scrollToColumn(0)));
        }
    };

    /** Next page: Java has already advanced its column to `column`; onPageRight. */
    Xan.pageRight = function (column) {
        cancelPress();
        state.firstNavPending = false;
        state.pendingTarget = null;
        scrollToColumn(column);
        hook('onPageRight');
    };

    /** Previous page, as pageRight; onPageLeft. */
    Xan.pageLeft = function (column) {
        cancelPress();
        state.firstNavPending = false;
        state.pendingTarget = null;
        scrollToColumn(column);
        hook('onPageLeft');
    };

    /** Shows the element with this id (or name); didGoToColumn. */
    Xan.loadAnchorFromId = function (id) {
        var target = anchorTarget(id);
        if (state.firstNavPending && target) state.pendingTarget = target;
        if (target) gotoNode(target);
    };

    /** Like loadAnchorFromId for "file.xhtml#id" or "#id"; an XPath is accepted too. */
    Xan.loadAnchorUrl = function (url) {
        url = url === null || url === undefined ? '' : String(url);
        var hash = url.indexOf('#');
        var target = hash >= 0 ? anchorTarget(url.substring(hash + 1)) : anchorTarget(url);
        if (!target) {
            var found = resolveXPath(url);
            target = found ? found.node : null;
        }
        if (target) {
            gotoNode(target);
        } else {
            hook('didGoToColumn', String(scrollToColumn(0)));
        }
    };

    /**
     * XPath of the first element (in document order) that starts on the screen; when none does,
     * of the innermost element running onto it. getLeftMostElementXPath(xpath).
     */
    Xan.findLeftMostOnScreenElementXpath = function () {
        var root = book();
        var width = window.innerWidth;
        var walker = document.createTreeWalker(root, 1 /* SHOW_ELEMENT */, null, false);
        var el = root;
        var fallback = null;
        var found = null;
        while (el) {
            var skip = false;
            var tag = tagOf(el);
            if (el === root) {
                // The column box of #book covers only the first screen, so only its start counts.
                var start = firstRect(el);
                if (start.left >= -1 && start.left < width - 1) {
                    found = el;
                    break;
                }
            } else if (isHighlight(el) || tag === 'BR' || tag === 'SCRIPT' || tag === 'STYLE') {
                skip = true;
            } else {
                var box = el.getBoundingClientRect();
                if (box.width === 0 && box.height === 0) {
                    skip = true;
                } else if (box.right <= 0) {
                    skip = true;                      // wholly on earlier pages
                } else if (box.left >= width) {
                    break;                            // this and all that follow are on later pages
                } else {
                    var first = firstRect(el);
                    if (first.left >= -1 && first.left < width - 1) {
                        found = el;
                        break;
                    }
                    if (!fallback || fallback.contains(el)) fallback = el;
                }
            }
            if (skip) {
                var next = walker.nextSibling();
                while (!next && walker.parentNode()) next = walker.nextSibling();
                el = next;
            } else {
                el = walker.nextNode();
            }
        }
        hook('getLeftMostElementXPath', xpathOf(found || fallback || root));
    };

    /**
     * Wraps the text between (startXPath, startOffset) and (endXPath, endOffset) in spans with
     * class "xan-hl <style>" and data-xan-id=<id>; a highlight with the same id is replaced.
     */
    Xan.performHighlightForPathsAndOffsetsWithIdAndStyle = function (startXPath, startOffset,
            endXPath, endOffset, id, style) {
        id = String(id);
        style = style ? String(style) : 'highlight-localuser-00';
        unwrapHighlights(id);
        var a = pointFor(startXPath, startOffset, true);
        var b = pointFor(endXPath, endOffset, false);
        if (!a || !b) return;
        var range = document.createRange();
        try {
            range.setStart(a.node, a.offset);
            range.setEnd(b.node, b.offset);
        } catch (e) {
            return;
        }
        if (range.collapsed) return;
        wrapRange(range, id, style);
    };

    /** Removes the highlight spans of this note id. */
    Xan.removeHighlightsForIdStub2 = function (id) {
        unwrapHighlights(String(id));
    };

    /** Selects the text of the highlight with this id; updateSelectionBox for the handles. */
    Xan.selectHighlight = function (id) {
        var spans = highlightSpans(String(id));
        if (!spans.length) return;
        var range = document.createRange();
        range.setStartBefore(spans[0]);
        range.setEndAfter(spans[spans.length - 1]);
        setSelection(range);
        reportSelectionBox(range);
    };

    /** getSelectedText("startXPath|startOffset|endXPath|endOffset|text"), or null if none. */
    Xan.getSelectedText = function () {
        var range = currentRange();
        var text = range ? selectedText(range) : '';
        hook('getSelectedText', text ? selectionMashup(range, text) : null);
    };

    /**
     * Same mashup for a new highlight; highlightLimitExceeded() instead when the text is longer
     * than charLimit characters.
     */
    Xan.getSelectionPathsAndOffsetsAndSelectedText = function (charLimit) {
        var range = currentRange();
        var text = range ? selectedText(range) : '';
        var limit = parseInt(charLimit, 10);
        if (text && !isNaN(limit) && text.length > limit) {
            hook('highlightLimitExceeded');
            return;
        }
        hook('getSelectedText', text ? selectionMashup(range, text) : null);
    };

    /** getSelectionForCopyPaste(text), HTML-escaped since Java unescapes it. */
    Xan.getSelectionForCopyPaste = function () {
        var range = currentRange();
        var text = range ? selectedText(range) : '';
        if (text) hook('getSelectionForCopyPaste', escapeHtml(text));
    };

    /** getSetStickyPosition("counter|left|top"): top-left of the note's highlight, device px. */
    Xan.getSetStickyPosition = function (counter, id) {
        var spans = highlightSpans(String(id));
        if (!spans.length) return;
        var rect = firstRect(spans[0]);
        hook('getSetStickyPosition', mashup([parseInt(counter, 10) || 0,
            toDevice(rect.left), toDevice(rect.top)]));
    };

    /** Left handle dragged to (x, y); updateSelectionBox. */
    Xan.getRectTopLeftCorner = function (x, y, dirX, dirY, xBuffer, yBuffer, frameLeft, frameRight) {
        moveSelectionEnd(true, x, y, xBuffer, yBuffer, frameLeft, frameRight);
    };

    /** Right handle dragged to (x, y); updateSelectionBox. */
    Xan.getRectBottomRightCorner = function (x, y, dirX, dirY, xBuffer, yBuffer, frameLeft, frameRight) {
        moveSelectionEnd(false, x, y, xBuffer, yBuffer, frameLeft, frameRight);
    };

    /** getHtmlFromPage(html) for export: the body with highlights, without the layout. */
    Xan.grabHtml = function () {
        var body = document.body.cloneNode(true);
        body.removeAttribute('style');
        var scripts = body.getElementsByTagName('script');
        for (var i = scripts.length - 1; i >= 0; i--) scripts[i].parentNode.removeChild(scripts[i]);
        var copy = body.querySelector ? body.querySelector('#book') : null;
        if (copy) copy.removeAttribute('style');
        var imgs = body.getElementsByTagName('img');
        for (var j = 0; j < imgs.length; j++) imgs[j].removeAttribute('style');
        hook('getHtmlFromPage', body.outerHTML);
    };

    /** getHtmlForEvaluation(html): the whole document as it is now. */
    Xan.getHtml = function () {
        hook('getHtmlForEvaluation', document.documentElement.outerHTML);
    };

    /** Appends html to the element with this id. */
    Xan.appendText = function (id, html) {
        var el = document.getElementById(id) || book();
        el.insertAdjacentHTML('beforeend', html === null || html === undefined ? '' : String(html));
        if (state.laidOut) updateColumnCount();
    };

    /** Page background: xanedu_css/landscape.png or portrait.png by orientation (see the css). */
    Xan.setBackground = function () {
        var root = document.documentElement;
        var landscape = window.innerWidth > window.innerHeight;
        root.className = root.className.replace(/\s*\bxan-(bg|landscape|portrait)\b/g, '') +
            ' xan-bg ' + (landscape ? 'xan-landscape' : 'xan-portrait');
    };

    /** Fits every image in the page (one column wide, one page high). */
    Xan.scaleImages = function () {
        scaleImagesTo(state.laidOut ? state.contentHeight : window.innerHeight);
    };

    /** After columnsDone: re-fits images, recounts columns and stays on the current column. */
    Xan.pagePolish = function () {
        Xan.scaleImages();
        if (state.laidOut) {
            updateColumnCount();
            scrollToColumn(state.column);
        }
    };

    /** Selection cancelled from Java: drops the selection and any pending long press. */
    Xan.fireEvent = function () {
        cancelPress();
        var sel = window.getSelection();
        if (sel) sel.removeAllRanges();
    };

    window.Xan = Xan;
})(window, document);
