/*
 * The gap filling page (QuestionWebView.loadInteractiveQuestionContent). It reads the question
 * through the "answer" bridge (getJson), puts each blank group of blankFormat in place of the
 * stem's n-th <span class="space"></span>: a position with "@hint" is fixed text, any other is a
 * blank, filled by the write pad of its "@im" (0 text, 1 math). Tapping a blank opens the pad
 * (showWritePad(im, blankId)); every change is saved with saveAnswerJson, as
 * {"answerList":[{"blanks":[{"id":"blank_<group>_<n>_<position>","text":[...],"im":0|1}]}]}.
 * The write pad calls InsertMath / InsertText (its text into the current blank), clearCurrent
 * (empties it), forward (the blank before) and backward (the blank after).
 */
var question = null;
var blanks = [];
var current = 0;

$(function () {
    // The page is loaded once more after the bridge is added; only that load has it.
    if (typeof answer === 'undefined') {
        return;
    }
    question = JSON.parse(answer.getJson());
    var formats = question.blankFormat || [];
    var saved = {};
    $.each(question.studentReply || [], function (i, group) {
        $.each(group.blanks || [], function (j, blank) {
            saved[blank.id] = blank.text;
        });
    });
    var root = document.getElementById(question.id);
    root.innerHTML = question.content;
    $(root).find('span.space').each(function (group) {
        if (group >= formats.length) {
            return;
        }
        var span = $(this).addClass('gap');
        $.each(formats[group], function (position, format) {
            if (format['@hint'] !== undefined) {
                span.append($('<span class="hint"></span>').text(format['@hint']));
                return;
            }
            var blank = {group: group, im: format['@im'] || 0};
            blank.id = ['blank', group, blanks.length, position].join('_');
            blank.text = saved[blank.id] || [];
            blank.el = $('<span class="blank"></span>').attr('id', blank.id).click(function () {
                select(blanks.indexOf(blank));
                answer.showWritePad(String(blank.im), blank.id);
            });
            blanks.push(blank);
            span.append(blank.el);
            render(blank);
        });
    });
    select(0);
});

function render(blank) {
    blank.el.empty();
    $.each(blank.text, function (i, text) {
        var part = $('<span></span>').appendTo(blank.el);
        if (blank.im === 1) {
            katex.render(text, part[0], {throwOnError: false, output: 'mathml'});
        } else {
            part.text(text);
        }
    });
}

function select(index) {
    if (index < 0 || index >= blanks.length) {
        return;
    }
    current = index;
    $('.blank').removeClass('current');
    blanks[index].el.addClass('current');
}

function save() {
    var answerList = $.map(question.blankFormat, function () {
        return {blanks: []};
    });
    $.each(blanks, function (i, blank) {
        answerList[blank.group].blanks.push({id: blank.id, text: blank.text, im: blank.im});
    });
    answer.saveAnswerJson(JSON.stringify({answerList: answerList}));
}

/* Puts text into the blank with this id, or the current one: added to its text, or in its place. */
function insert(text, id, append) {
    var blank = blanks[current];
    $.each(blanks, function (i, b) {
        if (b.id === id) {
            blank = b;
        }
    });
    if (!blank) {
        return;
    }
    blank.text = append ? blank.text.concat([text]) : [text];
    render(blank);
    save();
}

function InsertMath(latex, id, append) {
    insert(latex, id, append);
}

function InsertText(text, id, append) {
    insert(text, id, append);
}

function clearCurrent() {
    var blank = blanks[current];
    if (blank) {
        blank.text = [];
        render(blank);
        save();
    }
}

function forward() {
    select(current - 1);
}

function backward() {
    select(current + 1);
}
